package com.braberix.http.dsl.response;

import com.braberix.common.base64.Base64Utils;
import com.braberix.config.ListBuilder;
import com.braberix.dsl.common.FileObjectDslToGear;
import com.braberix.gear.FactoryGear;
import com.braberix.gear.Gear;
import com.braberix.gear.UniStruct2Gear;
import com.braberix.groovy.GroovyTemplatePlaceholdersBuilder;
import com.braberix.http.HttpResponse;
import com.braberix.http.dsl.placeholder.HttpPlaceholdersDslToGear;
import com.braberix.io.Base64EncodedRandomAccessSource;
import com.braberix.io.Base64EncodedStringReader;
import com.braberix.io.CompositeRandomAccessSource;
import com.braberix.io.CompositeStringReader;
import com.braberix.io.StringRandomAccessSource;
import com.braberix.output.txt.TextTemplateParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Deserialize HTTP response config for a Groovy template.
 */
public class HttpResponseGroovyTemplateDslToGear extends HttpResponseTemplateDslToGear {
  private static final Class<?> CLASS = HttpResponseGroovyTemplateDslToGear.class;
  private static final String CLASS_NAME = CLASS.getName();

  /**
   * Template kind name that the base class matches; a response configured with this kind is
   * handled here.
   */
  public static final String TEMPLATE_KIND = "simula";

  private static final String BASE64_ENCODED_HEADERS_GEAR_NAME = "base64EncodedHeaders";
  private static final String BASE64_ENCODED_BODY_GEAR_NAME = "base64EncodedBody";

  @Override
  protected String getTemplateKind() {
    return TEMPLATE_KIND;
  }

  @Override
  protected List<Gear> doDeserialize(int level,
                                     Map<String, Object> map) {

    String location = CLASS_NAME + ".doDeserialize(int level, Map<String, Object>)";

    List<Gear> gears = new LinkedList<>();

    String lang = getOptionalString(map, "lang");
    // A missing 'lang' is accepted; any value other than 'groovy', compared without regard to
    // case, is rejected.
    if ((lang != null) && !lang.equalsIgnoreCase("groovy")) {
      throw new IllegalArgumentException("The value in the '" + "lang"
          + "' field for template scriptlets language is expected to be '" + "groovy" + "'");
    }

    // TextTemplateParser.ParserConfig
    Gear parserConfigGear = new Gear();
    parserConfigGear.setType(TextTemplateParser.ParserConfig.class.getName());
    parserConfigGear.setScope("singleton");

    Map<String, Object> delims = getOptionalMap(map, "delimiters");
    if (delims != null) {
      Map<String, Object> delimiterPair = getOptionalMap(delims, "placeholder");
      if (delimiterPair != null) {
        // A missing 'left' or 'right' adds a null property, not an absent one.
        parserConfigGear.addProp("begPlaceholderDelimiter", getOptionalString(delimiterPair, "left"));
        parserConfigGear.addProp("endPlaceholderDelimiter", getOptionalString(delimiterPair, "right"));
      }

      delimiterPair = getOptionalMap(delims, "scriptlet");
      if (delimiterPair != null) {
        parserConfigGear.addProp("begScriptDelimiter", getOptionalString(delimiterPair, "left"));
        parserConfigGear.addProp("endScriptDelimiter", getOptionalString(delimiterPair, "right"));
      }
    }

    // GroovyTemplatePlaceholdersBuilder
    Gear placeholdersBuilderGear = new Gear();
    placeholdersBuilderGear.setName("placeholdersBuilder");
    placeholdersBuilderGear.setType(GroovyTemplatePlaceholdersBuilder.class.getName());
    placeholdersBuilderGear.setScope("singleton");
    placeholdersBuilderGear.addProp("parserConfig", parserConfigGear);

    // optional placeholders field
    List<Object> list = UniStruct2Gear.getOptionalValue(map, "placeholders", List.class);
    if (list != null) {
      // This relies on the field name being 'placeholders': for any other name the call returns
      // null, and addAll would throw.
      gears.addAll(new HttpPlaceholdersDslToGear().deserialize(level+1, "placeholders", list));
    }

    // Call build() on the 'placeholders' list builder.
    FactoryGear placeholdersFactory = new FactoryGear();
    placeholdersFactory.setName("placeholders");
    placeholdersFactory.setMethod("build");

    // This factory gear represents a factory produced placeholder list that the builder can consume.
    Gear factoryRefGear = new Gear();
    factoryRefGear.setFactory(placeholdersFactory);
    factoryRefGear.setScope("singleton");
    placeholdersBuilderGear.addProp("placeholders", factoryRefGear);

    // The list produced by calling build() on the placeholders builder.
    FactoryGear listBuilderFactory = new FactoryGear();
    listBuilderFactory.setName("placeholdersBuilder");
    listBuilderFactory.setMethod("build");
    // Named 'placeholdersList' so that other gears can refer to the built placeholder list.
    Gear placeholdersListGear = new Gear();
    placeholdersListGear.setName("placeholdersList");
    placeholdersListGear.setFactory(listBuilderFactory);
    placeholdersListGear.setScope("singleton");


    // Populate the template response via a temporary HttpResponse.
    HttpResponse templateResponse = new HttpResponse();
    HttpResponseObjectDslToGear.processInitialLineConfig(map, templateResponse);
    HttpResponseObjectDslToGear.convertHeadersConfig(map, templateResponse);
    HttpResponseObjectDslToGear.HttpBodyStruct bodyStruct =
        HttpResponseObjectDslToGear.processBodyConfig(map, templateResponse);

    // body source may be embedded as text, a file or Base64 encoded;
    // need to handle each type differently

    // When the body is not empty and not embedded text, the status line and headers are
    // Base64 encoded on their own and the body gets a separate source.
    if (!bodyStruct.isBodyEmpty && (!bodyStruct.isBodyText || (bodyStruct.fileObject != null ))) {

      // write the headers as raw bytes to a stream so that they can be Base64 encoded and added to the Gear definition
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      try {
        // Only the start line and headers are written here; the body gets its own source in each
        // branch.
        templateResponse.writeStartLineAndHeadersTo(bo);
      }
      catch (IOException ex) {
        throw new RuntimeException(location + ": " + ex, ex);
      }
      String base64Encoded = Base64Utils.encode(bo.toByteArray());

      // gear definition for the headers; essentially their Base64 encoded string
      Gear headerGear = new Gear();
      headerGear.setName(BASE64_ENCODED_HEADERS_GEAR_NAME);
      headerGear.setType(String.class.getName());
      headerGear.addArg(base64Encoded);

      // create a gear definition for a random access source wrapped around the Base64 encoded headers
      Gear headersSourceGear = new Gear();
      headersSourceGear.setName("statusLineAndHeadersSource");
      headersSourceGear.setType(Base64EncodedRandomAccessSource.class.getName());
      headersSourceGear.setScope("singleton");

      // wrap the headers gear as a gear ref,
      // then wrap the gear def. for the source with the headers as the data source
      Gear headerRefGear = new Gear();
      // Several gears resolve the headers through this name, so it must match the name given to
      // headerGear.
      headerRefGear.setReference(BASE64_ENCODED_HEADERS_GEAR_NAME);
      headersSourceGear.addArg(headerRefGear);

      if (bodyStruct.isBodyText && (bodyStruct.fileObject != null)) {
        // The body charset reads the file; the headers are decoded as they were encoded.
        String charsetName = templateResponse.bodyCharset().displayName();

        // create a builder to extract a string from a file
        Gear fileGear = FileObjectDslToGear.toFileGear(bodyStruct.fileObject.file);

        Gear fileSourceBuilderGear = new Gear();
        fileSourceBuilderGear.setName("bodyFileSourceStringBuilder");
        fileSourceBuilderGear.setType(FileSourceStringBuilder.class.getName());
        fileSourceBuilderGear.setScope("singleton");
        fileSourceBuilderGear.addArg(fileGear);
        fileSourceBuilderGear.addArg(charsetName);

        // reference the string builder
        FactoryGear fileSourceBuilderFactory = new FactoryGear();
        // Must match the name given to fileSourceBuilderGear, because the factory finds its
        // builder by name.
        fileSourceBuilderFactory.setName("bodyFileSourceStringBuilder");
        fileSourceBuilderFactory.setMethod("build");
        Gear fileSourceBuilderRefGear = new Gear();
        fileSourceBuilderRefGear.setFactory(fileSourceBuilderFactory);
        fileSourceBuilderRefGear.setScope("singleton");

        // gear definition to create a data source from the string
        Gear fileSourceGear = new Gear();
        fileSourceGear.setName("bodySource");
        fileSourceGear.setType(StringRandomAccessSource.class.getName());
        fileSourceGear.setScope("singleton");

        // wrap the string builder as a gear ref and use that to configure the file source gear
        fileSourceGear.addArg(fileSourceBuilderRefGear);
        fileSourceGear.addArg(charsetName);

        // resolve the headers into a string
        // at runtime, the builder will return the resolved headers
        Gear headersStringBuilderGear = new Gear();
        headersStringBuilderGear.setName("statusLineAndHeadersString");
        headersStringBuilderGear.setType(Base64EncodedStringBuilder.class.getName());
        headersStringBuilderGear.setScope("singleton");

        // wrap the headers gear as a gear ref and
        // use the resolved headers and the charset to configure the gear
        // that decodes the headers to a string
        Gear headerRefGearForString = new Gear();
        headerRefGearForString.setReference(BASE64_ENCODED_HEADERS_GEAR_NAME);
        headersStringBuilderGear.addArg(headerRefGearForString);
        headersStringBuilderGear.addArg("ISO-8859-1");

        // wrap the headers builder as a ref gear so that the list of headers
        // can be resolved at runtime
        Gear headerBuilderRefGear = wrapAsFactoryRefGear(headersStringBuilderGear);

        // create the list that is to be resolved to build the template
        List<Gear> templateContent = new LinkedList<>();
        // The template text is the decoded headers followed by the file body; this order is the
        // order of the rendered output.
        templateContent.add(headerBuilderRefGear);
        templateContent.add(fileSourceBuilderRefGear);

        // list builder gear for the template
        Gear contentListBuilderGear = createListBuilderGearFor("templateContent", templateContent);
        Gear contentListBuilderRefGear = wrapAsFactoryRefGear(contentListBuilderGear);

        // template content reader over the headers and the file body
        Gear readerGear = new Gear();
        readerGear.setType(CompositeStringReader.class.getName());
        readerGear.addArg(contentListBuilderRefGear);
        readerGear.addArg(charsetName);
        placeholdersBuilderGear.addProp("templateReader", readerGear);

        // add the data sources: headers and file body
        List<Gear> ds = new LinkedList<>();
        // The raw output places the headers source before the body source, matching the template
        // content order.
        ds.add(headersSourceGear);
        ds.add(fileSourceGear);
        Gear listBuilderGear = createListBuilderGearFor("randomAccessSources", ds);
        Gear listBuilderRefGear = wrapAsFactoryRefGear(listBuilderGear);

        // raw output as a composite of the data sources
        Gear rawOutputGear = new Gear();
        rawOutputGear.setName("rawOutput");
        rawOutputGear.setType(CompositeRandomAccessSource.class.getName());
        rawOutputGear.setScope("singleton");
        rawOutputGear.addArg(listBuilderRefGear);

        // Each named gear that the references point to must be in the returned list, or they
        // cannot be resolved.
        gears.add(headersStringBuilderGear);
        gears.add(contentListBuilderGear);
        gears.add(listBuilderGear);
        gears.add(rawOutputGear);
        gears.add(fileSourceBuilderGear);
        gears.add(headerGear);
        gears.add(placeholdersBuilderGear);
        gears.add(placeholdersListGear);
        return gears;
      }
      else if (!bodyStruct.isBodyText && (bodyStruct.fileObject == null )) {
        // write body as raw bytes to a stream so that it can be Base64 encoded and added to the Gear definition
        ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();
        try {
          templateResponse.writeBodyTo(bodyOut);
        }
        catch (IOException ex) {
          throw new RuntimeException(location + ": " + ex, ex);
        }
        String base64EncodedBody = Base64Utils.encode(bodyOut.toByteArray());

        // Gear def for Base64 encoded body
        Gear bodyGear = new Gear();
        bodyGear.setName(BASE64_ENCODED_BODY_GEAR_NAME);
        bodyGear.setType(String.class.getName());
        bodyGear.addArg(base64EncodedBody);

        // body source Gear as base64 random access source
        Gear bodySourceGear = new Gear();
        bodySourceGear.setName("bodySource");
        bodySourceGear.setType(Base64EncodedRandomAccessSource.class.getName());
        bodySourceGear.setScope("singleton");

        // gear def for the body content as a data source
        Gear base64BodyGear = new Gear();
        base64BodyGear.setReference(BASE64_ENCODED_BODY_GEAR_NAME);
        bodySourceGear.addArg(base64BodyGear);

        // add gears common to file and Base64 encoded body
        gears.addAll(processForBodyNotInTemplate(placeholdersBuilderGear, headersSourceGear, bodySourceGear));
        gears.add(bodyGear);
        gears.add(headerGear);
        gears.add(placeholdersBuilderGear);
        gears.add(placeholdersListGear);
        return gears;
      }
      else if (!bodyStruct.isBodyText && (bodyStruct.fileObject != null )) {
        gears.addAll(processForBodyNotInTemplate(placeholdersBuilderGear,
            headersSourceGear,
            FileObjectDslToGear.toFileSourceGear(bodyStruct.fileObject)));
        gears.add(headerGear);
        gears.add(placeholdersBuilderGear);
        gears.add(placeholdersListGear);
        return gears;
      }

      // Reached only for a text body with no file, which the enclosing condition has already sent
      // to the whole-response path.
      throw new IllegalArgumentException(location + ": " + "unrecognized body configuration");
    }

    // An empty body or embedded text: the whole response is one Base64 string, used both as the
    // template and as the raw output.
    String charsetName = templateResponse.bodyCharset().displayName();
    String base64Encoded = HttpResponseObjectDslToGear.base64Encode(templateResponse);
    Gear responseGear = new Gear();
    responseGear.setName("base64EncodedHttpResponse");
    responseGear.setType(String.class.getName());
    responseGear.addArg(base64Encoded);

    Gear readerGear = new Gear();
    readerGear.setType(Base64EncodedStringReader.class.getName());
    Gear responseRefGear = new Gear();
    responseRefGear.setReference("base64EncodedHttpResponse");
    readerGear.addArg(responseRefGear);
    readerGear.addArg(charsetName);
    placeholdersBuilderGear.addProp("templateReader", readerGear);

    // raw output over the whole Base64 encoded response
    Gear rawOutputGear = new Gear();
    rawOutputGear.setName("rawOutput");
    rawOutputGear.setType(Base64EncodedRandomAccessSource.class.getName());
    rawOutputGear.setScope("singleton");
    Gear rawOutputResponseRefGear = new Gear();
    rawOutputResponseRefGear.setReference("base64EncodedHttpResponse");
    rawOutputGear.addArg(rawOutputResponseRefGear);

    gears.add(responseGear);
    gears.add(rawOutputGear);
    gears.add(placeholdersBuilderGear);
    gears.add(placeholdersListGear);
    return gears;
  }

  /**
   * Used when the body bypasses the template: placeholders are resolved only in the start line and
   * headers, while the raw output still joins headers and body.
   */
  private List<Gear> processForBodyNotInTemplate(Gear placeholdersBuilderGear,
                                                 Gear headersSourceGear,
                                                 Gear bodySourceGear) {
    List<Gear> gears = new LinkedList<>();

    // The template reader reads only the Base64 encoded status line and headers,
    // decoded as ISO-8859-1.
    Gear readerGear = new Gear();
    readerGear.setType(Base64EncodedStringReader.class.getName());
    Gear headersRefGear = new Gear();
    headersRefGear.setReference(BASE64_ENCODED_HEADERS_GEAR_NAME);
    readerGear.addArg(headersRefGear);
    readerGear.addArg("ISO-8859-1");
    placeholdersBuilderGear.addProp("templateReader", readerGear);

    // List of random access sources: the headers followed by the body.
    List<Gear> ds = new LinkedList<>();
    ds.add(headersSourceGear);
    ds.add(bodySourceGear);
    Gear listBuilderGear = createListBuilderGearFor("randomAccessSources", ds);
    Gear listBuilderRefGear = wrapAsFactoryRefGear(listBuilderGear);

    // raw output as a composite of the data sources
    Gear rawOutputGear = new Gear();
    rawOutputGear.setName("rawOutput");
    rawOutputGear.setType(CompositeRandomAccessSource.class.getName());
    rawOutputGear.setScope("singleton");
    rawOutputGear.addArg(listBuilderRefGear);

    gears.add(listBuilderGear);
    gears.add(rawOutputGear);
    return gears;
  }

  /**
   * The builder gear is named name + "ListBuilder"; for example, "randomAccessSources" gives
   * "randomAccessSourcesListBuilder", which wrapAsFactoryRefGear then refers to.
   */
  private Gear createListBuilderGearFor(String name, List<Gear> list) {
    Gear listBuilderGear = new Gear();
    listBuilderGear.setName(name + "ListBuilder");
    listBuilderGear.setType(ListBuilder.class.getName());
    listBuilderGear.setScope("singleton");
    listBuilderGear.addProp("sourceList", list);
    return listBuilderGear;
  }

  /**
   * Returns a singleton gear that calls build() on the gear with this name; the wrapped gear must
   * be named and added to the output separately.
   */
  private Gear wrapAsFactoryRefGear(Gear gear) {
    FactoryGear factoryGear = new FactoryGear();
    factoryGear.setName(gear.getName());
    factoryGear.setMethod("build");

    Gear factoryRefGear = new Gear();
    factoryRefGear.setFactory(factoryGear);
    factoryRefGear.setScope("singleton");
    return factoryRefGear;
  }
}
