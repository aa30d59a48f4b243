package com.braberix.groovy;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.runtime.InvokerHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs Groovy code as a script whose binding wraps the given variables map, so assignments to
 * undeclared variables land in that map. Each code text is compiled once; every run gets its own
 * script instance.
 */
public final class GroovyEvaluator {
  private static final Class<?> CLASS = GroovyEvaluator.class;
  private static final String CLASS_NAME = CLASS.getName();

  /**
   * Scripts compile against this class's loader, so they can see the application's classes.
   */
  private static final GroovyShell SHELL = new GroovyShell(CLASS.getClassLoader());
  /**
   * Keyed by the exact code text: code that differs only in whitespace compiles separately.
   * Entries are never removed.
   */
  private static final Map<String, Class<? extends Script>> SCRIPT_CLASSES = new ConcurrentHashMap<>();

  private GroovyEvaluator() {
  }

  /**
   * Returns the value of the code's last statement.
   */
  public static Object evaluate(String code, Map<String, Object> vars) {
    return run(code, new Binding(vars));
  }

  /**
   * Returns what the code prints (print, println, printf and out write to a fresh writer; "out" is
   * not put into the variables).
   */
  static String evaluateOutput(String code, Map<String, Object> vars) {
    StringWriter text = new StringWriter();
    PrintWriter out = new PrintWriter(text);
    // Only reads of "out" are intercepted. print and println write through the script's 'out', so
    // the text reaches the writer and vars is left untouched.
    Binding binding = new Binding(vars) {
      @Override
      public Object getVariable(String name) {
        return "out".equals(name) ? out : super.getVariable(name);
      }
    };
    run(code, binding);
    // Flush so any text held by the PrintWriter reaches the StringWriter before it is read.
    out.flush();
    return text.toString();
  }

  /**
   * Checks the syntax; a compilation error is an IllegalArgumentException.
   */
  public static void compile(String code) {
    scriptClass(code);
  }

  private static Object run(String code, Binding binding) {
    // Each run gets a new Script instance, so concurrent runs keep separate bindings; only the
    // compiled class is shared.
    return InvokerHelper.createScript(scriptClass(code), binding).run();
  }

  private static Class<? extends Script> scriptClass(String code) {
    // Each text compiles at most once. A failed parse throws and caches nothing, so the same text
    // fails again next time.
    return SCRIPT_CLASSES.computeIfAbsent(code, GroovyEvaluator::parse);
  }

  private static Class<? extends Script> parse(String code) {
    try {
      return SHELL.parse(code).getClass();
    }
    catch (CompilationFailedException ex) {
      throw new IllegalArgumentException(CLASS_NAME + ".compile(String)" + ": " + ex.getMessage(), ex);
    }
  }
}
