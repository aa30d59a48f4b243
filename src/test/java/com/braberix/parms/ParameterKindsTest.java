/*
 * Starts a simulator over five simlets in a temporary folder and checks each parameter kind
 * through the body it renders and the status it returns. kinds() reads the kinds simlet's body as
 * '|'-separated values in the order of NAMES. The csv and sql simlets look a row up by a path
 * segment, and negated matchers turn a Zoe or Zed row into a 400, while nofile and badsql turn a
 * failed lookup into a 500. The table, server and runner are static and shared by all tests, so
 * server-side state such as the sequential pick carries over between them.
 */
package com.braberix.parms;

import static com.braberix.SimulatorTestSupport.template;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braberix.SimulatorTestSupport;
import com.braberix.http.HttpMethod;
import com.braberix.http.HttpRequest;
import com.braberix.http.HttpResponse;
import com.braberix.simulator.SimulatorServer;
import com.braberix.testing.HttpApiSimulationRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The constant, generated, scripted, dependent, csv and sql (H2 in memory) parameter kinds and
 * defaultParameters, read by 'where: parameter' matchers and template placeholders of a running
 * simulator; an unmatched request is refused with 400.
 */
@Timeout(60)
class ParameterKindsTest
{
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database for the life of the JVM, so the sql
     * parameters, opening their own connections to this URL, see the table created here.
     */
    private static final String DB = "jdbc:h2:mem:parameterkinds;DB_CLOSE_DELAY=-1";
    /**
     * The order in which kinds() expects values in the rendered body; Q is not among them, so it
     * is never printed.
     */
    private static final String[] NAMES = {"C", "Def", "D", "N", "T", "L", "Seq", "S", "S2", "Dep", "Second", "Id"};

    @TempDir
    static Path simlets;
    static Connection db;
    static SimulatorServer server;
    static HttpApiSimulationRunner runner;

    @BeforeAll
    static void start() throws Exception
    {
        db = DriverManager.getConnection(DB, "sa", "");
        db.createStatement().execute("create table cust(id varchar(9), name varchar(20));"
            + "insert into cust values ('1', 'Ann'), ('2', 'Bob')");
        // Second takes element 1, zero-based, of the q values, so '?q=x&q=y' gives 'y'. H2 reports
        // unquoted column names in upper case, hence key NAME.
        SimulatorTestSupport.writeSimlets(simlets,
            "kinds", "matchers:\n- {where: UriPath, matches: /kinds}\n- {where: parameter, named: C, matches: ACME}\n"
                + "- {where: parameter, named: Def, matches: hello}\n- {where: parameter, named: S, matches: '42'}\n"
                + "- {where: parameter, named: Second, matches: y}\n"
                + "Dep: {is: parameter, from: parameter, named: N}\n" // before N on purpose
                + "C: {is: parameter, from: constant, value: ACME}\n"
                + "D: {is: parameter, from: dateTime, format: yyyy-MM-dd, timezone: UTC}\n"
                + "N: {is: parameter, from: number, min: 1, max: 6}\n"
                + "T: {is: parameter, from: randomToken, length: 8, chars: xyz}\n"
                + "L: {is: parameter, from: list, list: [red, green, blue]}\n"
                + "Seq: {is: parameter, from: list, list: [a, b], pick: sequential}\n"
                + "S: {is: parameter, from: script, script: '6*7'}\n"
                + "S2: {is: parameter, from: script, script: 'C.toLowerCase() + N'}\n"
                + "Q: {is: parameter, from: uriQueryParameter, named: q}\n"
                + "Second: {is: parameter, from: parameter, named: Q, key: 1}\n"
                + "Id: {is: parameter, from: uuid}\ndefaultParameters: {Def: hello}\n" + template(NAMES),
            "csv", "matchers: [{where: UriPathPattern, matches: '/csv/*'}, {where: parameter, named: Name, equals: Zoe, negate: true}]\n"
                + "Id: {is: parameter, from: uriPathPattern, pattern: '/csv/{id}'}\n"
                + "Row: {is: parameter, from: csv, file: data/people.csv, named: Id, column: id, separator: ';'}\n"
                + "Name: {is: parameter, from: parameter, named: Row, key: name}\n" + template("Name"),
            "nofile", "matchers: [{where: UriPath, matches: /nofile}]\nK: {is: parameter, from: constant, value: '1'}\n"
                + "Row: {is: parameter, from: csv, file: absent.csv, named: K}\n" + template("Row"),
            "sql", "matchers: [{where: UriPathPattern, matches: '/sql/**'}, {where: parameter, named: DbN, equals: Zed, negate: true}]\n"
                + "Id: {is: parameter, from: uriPathPattern, pattern: '/sql/{id}'}\n"
                + "Db: {is: parameter, from: sql, url: '" + DB + "', user: sa, password: '',"
                + " query: 'select name from cust where id = ?', named: Id}\n"
                + "DbN: {is: parameter, from: parameter, named: Db, key: NAME}\n" + template("DbN"),
            "badsql", "matchers: [{where: UriPath, matches: /badsql}]\n"
                + "Db: {is: parameter, from: sql, url: '" + DB + "', user: sa, query: 'select nme from cust'}\n" + template("Db"));
        // The csv data goes under csv/data so that 'data/people.csv' resolves in the csv simlet's
        // folder, and it is written before the simulator starts. Its header row names the columns
        // and its lines end in CRLF.
        Files.createDirectories(simlets.resolve("csv/data"));
        Files.writeString(simlets.resolve("csv/data/people.csv"), "name;id\r\nAnn;1\r\nBob;2\r\nZoe;3\r\n");
        server = SimulatorTestSupport.startSimulator(simlets.toFile());
        runner = new HttpApiSimulationRunner("127.0.0.1", server.getPort(), false);
    }

    @AfterAll
    static void stop() throws Exception
    {
        server.stop();
        db.close();
    }

    static HttpResponse get(String uri) throws Exception
    {
        HttpRequest request = new HttpRequest(HttpMethod.GET, uri);
        request.header("Host", "127.0.0.1:" + server.getPort()); // unmatched: refused, not forwarded
        return runner.simulate(request);
    }

    /** The body of a 200 answer to the URI. */
    static String body(String uri) throws Exception
    {
        HttpResponse response = get(uri);
        // The body goes into the failure message, so a refused or failed request shows why.
        assertEquals(200, response.statusCode(), response.bodyAsText());
        return response.bodyAsText();
    }

    /** The values of the kinds simlet by name. */
    static Map<String, String> kinds() throws Exception
    {
        // The two q values feed Second. The -1 limit keeps trailing empty fields, so an empty last
        // value still yields an element and values[i] stays in range.
        String[] values = body("/kinds?q=x&q=y").split("\\|", -1);
        Map<String, String> fields = new HashMap<>();
        for (int i = 0; i < NAMES.length; i++)
        {
            fields.put(NAMES[i], values[i]);
        }
        return fields;
    }

    @Test
    void constantDefaultAndDateTimeValues() throws Exception
    {
        Map<String, String> f = kinds();
        assertEquals("ACME", f.get("C"));
        assertEquals("hello", f.get("Def"));
        assertEquals(LocalDate.now(ZoneOffset.UTC).toString(), f.get("D"));
    }

    @Test
    void randomKindsStayWithinTheirBoundsAndVary() throws Exception
    {
        Set<String> numbers = new HashSet<>(), colors = new HashSet<>(), tokens = new HashSet<>(), ids = new HashSet<>();
        for (int i = 0; i < 100; i++)
        {
            Map<String, String> f = kinds();
            numbers.add(f.get("N"));
            colors.add(f.get("L"));
            tokens.add(f.get("T"));
            ids.add(f.get("Id"));
            assertTrue(f.get("T").matches("[xyz]{8}"), f.get("T"));
            assertTrue(f.get("Id").matches("\\p{XDigit}{8}(-\\p{XDigit}{4}){3}-\\p{XDigit}{12}"), f.get("Id"));
        }
        // Both bounds are reached and nothing outside them.
        assertEquals(Set.of("1", "2", "3", "4", "5", "6"), numbers);
        assertEquals(Set.of("red", "green", "blue"), colors);
        // Eight picks from three characters give 6561 possible tokens, so requiring 90 distinct
        // out of 100 still leaves room for a few repeats.
        assertTrue(tokens.size() > 90, tokens.toString());
        assertEquals(100, ids.size());
    }

    @Test
    void sequentialListTakesItsItemsInTurn() throws Exception
    {
        // The sequential position lives in the shared server and other tests advance it, so this
        // test starts from whatever comes first and checks only the alternation.
        String previous = kinds().get("Seq");
        for (int i = 0; i < 9; i++)
        {
            // Java evaluates arguments left to right, so the expected value uses the old previous
            // before the assignment: after 'a' it expects 'b'.
            assertEquals(previous.equals("a") ? "b" : "a", previous = kinds().get("Seq"));
        }
    }

    @Test
    void scriptSeesTheParametersBeforeIt() throws Exception
    {
        Map<String, String> f = kinds();
        // 6*7 gives 42; S2 lower-cases C to 'acme' and appends N, so N=3 gives 'acme3'.
        assertEquals("42", f.get("S"));
        assertEquals("acme" + f.get("N"), f.get("S2"));
    }

    @Test
    void dependentParameterTakesTheSameValueOrOneElement() throws Exception
    {
        // Ten rounds because N is random; Dep, though declared before N, takes N's value each
        // time, and Second takes the second q value.
        for (int i = 0; i < 10; i++)
        {
            Map<String, String> f = kinds();
            assertEquals(f.get("N"), f.get("Dep"));
            assertEquals("y", f.get("Second"));
        }
        // The element the matcher reads is missing.
        assertEquals(400, get("/kinds?q=x").statusCode());
    }

    @Test
    void csvRowIsFoundByKeyInTheSimletFolder() throws Exception
    {
        // Path id '1' finds the row Ann;1 by its id column, and Name takes that row's name field.
        assertEquals("Ann", body("/csv/1"));
        // Zoe fails the matcher on the row's field; an unknown key finds no row.
        assertEquals(400, get("/csv/3").statusCode());
        // No row leaves Name empty, which is not Zoe, so the request still matches and answers 200
        // with an empty body.
        assertEquals("", body("/csv/9"));
    }

    @Test
    void sqlRowIsFoundByBoundKey() throws Exception
    {
        assertEquals("Ann", body("/sql/1"));
        // The row is added after startup and /sql/4 then fails the matcher, so the lookup is not
        // answered from data read when the server started.
        db.createStatement().execute("insert into cust values ('4', 'Zed')");
        assertEquals(400, get("/sql/4").statusCode());
        assertEquals("", body("/sql/9"));
        // The key is bound as a value, never spliced into the SQL.
        assertEquals("", body("/sql/1'%20or%20'1'='1"));
    }

    @Test
    void missingFileAndBadQueryFailTheRequest() throws Exception
    {
        HttpResponse noFile = get("/nofile");
        // A missing csv file is a 500 whose body names the file.
        assertEquals(500, noFile.statusCode());
        assertTrue(noFile.bodyAsText().contains("absent.csv"), noFile.bodyAsText());
        HttpResponse badSql = get("/badsql");
        assertEquals(500, badSql.statusCode());
        // H2 upper-cases the unknown column, so the error text carries NME.
        assertTrue(badSql.bodyAsText().contains("NME"), badSql.bodyAsText());
    }
}
