/*
 * Sets up the JIRA side that the tests run against. It gives each caller a fresh in-memory HSQLDB
 * database behind ActiveObjects, registers the components with ComponentAccessor, places a
 * multipart request in WebWork's servlet context, and runs a loopback HTTP server that plays a
 * linked application. Tests register components first, then build a host, map paths to bodies with
 * answer, hand out links from link, read what arrived in requests, and close the host in tearDown.
 * The static helpers work on static state that all tests share.
 */
package com.obsavan;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.PropertiesManager;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.jira.license.JiraLicenseManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.obsavan.entity.AppLinks;
import com.obsavan.entity.ConfigData;
import com.obsavan.entity.DefaultRepo;
import com.obsavan.entity.QueryDefaults;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import webwork.action.ServletActionContext;
import webwork.config.Configuration;
import webwork.multipart.MultiPartRequestWrapper;

/**
 * Does JIRA's part for the tests: the stand-in components, and a loopback server in the place of a linked application.
 */
public class TestHost implements Closeable {
    /**
     * Counter that makes each database name unique: the first call opens jdbc:hsqldb:mem:test0,
     * the next test1, so no test sees tables another test filled.
     */
    private static int databases;

    private final HttpServer server;
    /**
     * Maps a request path, without its query string, to the body served for it; a later answer for
     * the same path replaces the earlier one.
     */
    private final Map<String, String> answers = new HashMap<String, String>();
    /**
     * Every request URI the server received, in arrival order, including those that got a 404;
     * tests read the last entry or check that the list stayed empty.
     */
    public final List<URI> requests = new ArrayList<URI>();

    /**
     * The varargs of generic Class types make an unchecked generic array at the call below.
     */
    @SuppressWarnings("unchecked")
    public static ActiveObjects activeObjects() {
        // All four entity classes are migrated into the new database, so any of them can be saved
        // or read at once.
        return new ActiveObjects("jdbc:hsqldb:mem:test" + databases++,
                AppLinks.class, ConfigData.class, DefaultRepo.class, QueryDefaults.class);
    }

    /** Registers JIRA's components; this JIRA holds the given issues. */
    public static void registerComponents(SearchService searchService) {
        ComponentAccessor.register(PropertiesManager.class, new PropertiesManager());
        ComponentAccessor.register(JiraLicenseManager.class, new JiraLicenseManager("TEST-SERVER-ID"));
        ComponentAccessor.register(SearchService.class, searchService);
        ComponentAccessor.register(JqlQueryParser.class, new JqlQueryParser());
        // The authentication context reports this User as the logged-in user for code that asks
        // for one.
        ComponentAccessor.register(JiraAuthenticationContext.class, new JiraAuthenticationContext(new User()));
    }

    /** Posts a multipart form with one field, as a file when fileName is set, the way JIRA hands it to an action. */
    public static void postMultipart(String field, String fileName, String content) throws Exception {
        String boundary = "TestBoundary";
        // With field licenseFile and file atla-search.lic this gives one part headed by name and
        // filename plus an octet-stream Content-Type; with a null fileName only the name is given,
        // so the part reads as a plain form field. The body always ends with the closing
        // --TestBoundary-- line.
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\""
                + (fileName != null ? "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream" : "")
                + "\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n";
        // The encoded bytes, not the string, supply both the stream and the length, so the two
        // agree even for non-ASCII content.
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // One stream serves every getInputStream call, so the body can be read only once in total.
        final ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        final String contentType = "multipart/form-data; boundary=" + boundary;
        // A dynamic proxy implements HttpServletRequest by method name alone and ignores the
        // arguments.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(TestHost.class.getClassLoader(),
                new Class[] {HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getContentType":
                        // Every header name, not only Content-Type, is answered with the multipart
                        // content type.
                        case "getHeader":
                            return contentType;
                        case "getContentLength":
                            // The length is boxed as an Integer to match getContentLength's int;
                            // the proxy must answer any method with a primitive result here,
                            // because a null would fail on unboxing.
                            return bytes.length;
                        case "getInputStream":
                            return new ServletInputStream() {
                                public int read() {
                                    // This returns -1 once the body is used up, which ends the
                                    // parser's read loop.
                                    return in.read();
                                }
                            };
                        case "getParameterNames":
                            // An empty enumeration rather than null, so code that walks the plain
                            // parameters finds none instead of failing.
                            return Collections.emptyEnumeration();
                        default:
                            return null;
                    }
                });
        // Chooses the cos multipart parser before the wrapper below is built.
        Configuration.set("webwork.multipart.parser", "cos");
        // The wrapper parses the body at once and writes any file part to the temporary directory.
        // It then becomes the request that actions read through ServletActionContext.
        ServletActionContext.setRequest(new MultiPartRequestWrapper(request, System.getProperty("java.io.tmpdir"), 2097152));
    }

    /** A linked application on this machine, answering each path with the body given for it. */
    public TestHost() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context catches every path, so unanswered paths still reach the handler.
        server.createContext("/", exchange -> {
            // The URI is recorded before the lookup, so requests for unmapped paths show up too.
            requests.add(exchange.getRequestURI());
            String answer = answers.get(exchange.getRequestURI().getPath());
            byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            // An unmapped path gets 404 with no body; a path mapped to an empty string gets 200
            // with no body, because length -1 tells HttpExchange no body follows.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            // Closing the response stream completes the exchange.
            out.close();
        });
        server.start();
    }

    public TestHost answer(String path, String body) {
        answers.put(path, body);
        // Returns the host itself so answers can be chained after the constructor.
        return this;
    }

    public ApplicationLink link(String name, String typeKey) {
        // Each link from one host points at the same server root, whatever name or type key it is
        // given, so one host can serve the paths of several kinds of application.
        return new ApplicationLink(name, typeKey, URI.create("http://127.0.0.1:" + server.getAddress().getPort()));
    }

    public void close() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }
}
