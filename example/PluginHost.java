/*
 * Does JIRA's part to start the Atla-Search plug-in, as JIRA is not available here: it reads atlassian-plugin.xml,
 * creates an action with the stand-ins of stubs/, posts the request parameters to it as a multipart form, runs it,
 * prints the top menu and renders the action's view to standard output.
 *
 *   mvn -q compile exec:java -Dexec.args="AppSearch!default name=Wiki"
 *
 * The first argument is the action alias with an optional !command; the rest are request parameters: name=value,
 * a name repeated for an array, name=@path for an uploaded file. Application links come from applinks.txt in the
 * working folder, one a line: name|type key|RPC URL.
 */

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.applinks.api.ApplicationLink;
import com.atlassian.applinks.api.ApplicationLinkService;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.PropertiesManager;
import com.atlassian.jira.jql.parser.JqlQueryParser;
import com.atlassian.jira.license.JiraLicenseManager;
import com.atlassian.jira.plugin.webfragment.SimpleLinkFactory;
import com.atlassian.jira.plugin.webfragment.conditions.AbstractJiraCondition;
import com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.plugin.webresource.WebResourceManager;
import com.atlassian.sal.api.ApplicationProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import webwork.action.Action;
import webwork.action.ServletActionContext;
import webwork.config.Configuration;
import webwork.multipart.MultiPartRequestWrapper;
import webwork.util.BeanUtil;

public class PluginHost {
    /**
     * Separates the parts of the body built in multipartRequest and is also named in the
     * Content-Type the request reports, so the parser can only split the body if the two agree.
     */
    private static final String BOUNDARY = "----PluginHostBoundary";

    /**
     * The parsed atlassian-plugin.xml, read once in the constructor and then searched for
     * entities, actions, views, web-items and link factories.
     */
    private final Document descriptor;
    /**
     * Maps each constructor parameter type to the instance that create passes for it; lookup is by
     * exact class, so a type registered only with ComponentAccessor, or not at all, gets null.
     */
    private final Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();
    /**
     * One user shared by the authentication context, the menu conditions and the link factories.
     */
    private final User user = new User();

    public static void main(String[] args) throws Exception {
        // Splits only at the first "!", so "AppSearch!default" gives alias "AppSearch" and command
        // "default", while "AppSearch" alone gives a null command; with no arguments this line
        // throws.
        String[] aliasAndCommand = args[0].split("!", 2);
        List<String[]> parameters = new ArrayList<String[]>();
        for (int i = 1; i < args.length; i++) {
            // Splits only at the first "=", so "q=a=b" gives name "q" and value "a=b"; a bare
            // "name" stays a one-element array, which multipartRequest sends with an empty value.
            parameters.add(args[i].split("=", 2));
        }
        new PluginHost().run(aliasAndCommand[0], aliasAndCommand.length > 1 ? aliasAndCommand[1] : null, parameters);
    }

    @SuppressWarnings("unchecked")
    private PluginHost() throws Exception {
        // The descriptor is read from the root of the class path and must be present there before
        // any component is built.
        descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(PluginHost.class.getResourceAsStream("/atlassian-plugin.xml"));
        List<Class> entities = new ArrayList<Class>();
        // getElementsByTagName searches all descendants in document order; each entity's text must
        // be a class name that can be loaded, or the constructor fails.
        for (Element entity : elements(descriptor.getDocumentElement(), "entity")) {
            entities.add(Class.forName(entity.getTextContent().trim()));
        }
        // The database lives in a file under target/ao, so rows persist across runs;
        // write_delay=false makes HSQLDB write each change at once, and the entities are migrated
        // here before any action runs.
        components.put(ActiveObjects.class, new ActiveObjects("jdbc:hsqldb:file:target/ao/atla-search;hsqldb.write_delay=false",
                entities.toArray(new Class[0])));
        components.put(ApplicationLinkService.class, new ApplicationLinkService(readApplicationLinks()));
        components.put(ApplicationProperties.class, new ApplicationProperties("http://localhost:2990/jira", "JIRA"));
        components.put(WebResourceManager.class, new WebResourceManager());
        JiraLicenseManager jiraLicenseManager = new JiraLicenseManager("B1A2-C3D4-E5F6-G7H8");
        components.put(JiraLicenseManager.class, jiraLicenseManager);
        // The same licence manager instance goes into both lookups, so constructor injection and
        // ComponentAccessor see one object.
        ComponentAccessor.register(JiraLicenseManager.class, jiraLicenseManager);
        // These four are registered only with ComponentAccessor, so a constructor asking for one
        // of these types receives null from create.
        ComponentAccessor.register(PropertiesManager.class, new PropertiesManager());
        // Built over an empty list, the search service always returns no issues with a total of 0.
        ComponentAccessor.register(SearchService.class, new SearchService(Collections.emptyList()));
        ComponentAccessor.register(JqlQueryParser.class, new JqlQueryParser());
        ComponentAccessor.register(JiraAuthenticationContext.class, new JiraAuthenticationContext(user));
    }

    private static List<ApplicationLink> readApplicationLinks() throws Exception {
        List<ApplicationLink> links = new ArrayList<ApplicationLink>();
        File file = new File("applinks.txt");
        if (file.exists()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] fields = line.split("\\|");
                // The pattern is escaped because split takes a regular expression; blank lines and
                // lines like "a|b" are skipped, and "a|b|c|" is kept because split drops trailing
                // empty strings.
                if (fields.length == 3) {
                    // A malformed URL throws here and stops the host before any action is created.
                    links.add(new ApplicationLink(fields[0].trim(), fields[1].trim(), new URI(fields[2].trim())));
                }
            }
        }
        return links;
    }

    private void run(String alias, String command, List<String[]> parameters) throws Exception {
        Element actionElement = null;
        for (Element element : elements(descriptor.getDocumentElement(), "action")) {
            // The loop does not stop at a match, so if an alias is declared twice the last
            // declaration wins.
            if (alias.equals(element.getAttribute("alias"))) {
                actionElement = element;
            }
        }
        if (actionElement == null) {
            throw new IllegalArgumentException("No action " + alias + " in atlassian-plugin.xml");
        }
        Action action = (Action) create(Class.forName(actionElement.getAttribute("name")));

        // The parser must be chosen before the wrapper is built, because building it parses the
        // body.
        Configuration.set("webwork.multipart.parser", "cos");
        MultiPartRequestWrapper request = new MultiPartRequestWrapper(multipartRequest(parameters),
                System.getProperty("java.io.tmpdir"), 2097152);
        // Registers the request so the action can reach it through ServletActionContext while it
        // executes.
        ServletActionContext.setRequest(request);
        BeanUtil.setProperties(request.getParameterMap(), action);
        if (command != null) {
            // Set after the request parameters, so the command from the alias overrides any
            // request parameter named "command".
            BeanUtil.setProperty("command", command, action);
        }
        String result = action.execute();

        // Printed before the view is rendered, so the menu lines come first in the output.
        printTopMenu();
        String view = null;
        for (Element element : elements(actionElement, "view")) {
            // The last view whose name equals the result wins; if none matches, view stays null
            // and the next call on it throws.
            if (result.equals(element.getAttribute("name"))) {
                view = element.getTextContent().trim();
            }
        }
        VelocityEngine velocity = new VelocityEngine();
        velocity.setProperty("resource.loaders", "class");
        velocity.setProperty("resource.loader.class.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        // The first character is dropped because class-path loader names have no leading slash, so
        // "/templates/a.vm" loads "templates/a.vm".
        Template template = velocity.getTemplate(view.substring(1), "UTF-8");
        VelocityContext context = new VelocityContext();
        // Templates reach the action as $action.
        context.put("action", action);
        Writer out = new OutputStreamWriter(System.out, StandardCharsets.UTF_8);
        template.merge(context, out);
        // The writer buffers its output, so it is flushed; it is not closed, which leaves
        // System.out open.
        out.flush();
    }

    private void printTopMenu() throws Exception {
        for (Element item : elements(descriptor.getDocumentElement(), "web-item")) {
            List<Element> conditions = elements(item, "condition");
            // Only web-items in the top navigation bar that have a condition are handled; the
            // others print nothing, and only the first condition is evaluated.
            if (!"system.top.navigation.bar".equals(item.getAttribute("section")) || conditions.isEmpty()) {
                continue;
            }
            AbstractJiraCondition condition = (AbstractJiraCondition) create(Class.forName(conditions.get(0).getAttribute("class")));
            if (!condition.shouldDisplay(user, new JiraHelper())) {
                // A hidden item is reported by its key and its link factories are not consulted.
                System.out.println("[top menu: " + item.getAttribute("key") + " hidden]");
                continue;
            }
            System.out.println("[top menu: " + elements(item, "label").get(0).getTextContent().trim() + " -> "
                    + elements(item, "link").get(0).getTextContent().trim() + "]");
            for (Element factoryElement : elements(descriptor.getDocumentElement(), "simple-link-factory")) {
                // A factory belongs to an item when its section starts with the item key and a
                // slash, so key "k" matches section "k/s" but not "ks/s".
                if (factoryElement.getAttribute("section").startsWith(item.getAttribute("key") + "/")) {
                    SimpleLinkFactory factory = (SimpleLinkFactory) create(Class.forName(factoryElement.getAttribute("class")));
                    // init runs before getLinks, on a fresh descriptor for each factory.
                    factory.init(new SimpleLinkFactoryModuleDescriptor());
                    // The factories get an empty context map.
                    for (SimpleLink link : factory.getLinks(user, new HashMap<String, Object>())) {
                        System.out.println("[  " + link.getLabel() + " -> " + link.getUrl() + "]");
                    }
                }
            }
        }
    }

    /** Creates a plug-in class as JIRA injects it: each constructor parameter gets the component of its type. */
    private Object create(Class<?> type) throws Exception {
        // Reflection gives no particular order for public constructors, so a class is expected to
        // have just one; a parameter with no registered component gets null, and a primitive
        // parameter then makes newInstance throw.
        Constructor<?> constructor = type.getConstructors()[0];
        Class<?>[] parameterTypes = constructor.getParameterTypes();
        Object[] arguments = new Object[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            arguments[i] = components.get(parameterTypes[i]);
        }
        return constructor.newInstance(arguments);
    }

    /** A POST request whose body is the parameters as multipart/form-data; name=@path uploads the file at path. */
    private static HttpServletRequest multipartRequest(List<String[]> parameters) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String[] parameter : parameters) {
            // A parameter with no "=" is sent with an empty value.
            String value = parameter.length > 1 ? parameter[1] : "";
            String header = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + parameter[0] + "\"";
            if (value.startsWith("@")) {
                // For "doc=@/tmp/a.txt" the part is named "doc", its filename is "a.txt" and its
                // body is the file's bytes.
                header += "; filename=\"" + Paths.get(value.substring(1)).getFileName() + "\"\r\nContent-Type: application/octet-stream";
            }
            body.write((header + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            // The whole file is read into memory.
            body.write(value.startsWith("@") ? Files.readAllBytes(Paths.get(value.substring(1))) : value.getBytes(StandardCharsets.UTF_8));
            // Each part ends with CRLF before the next boundary line.
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing delimiter is the boundary followed by "--".
        body.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        final byte[] bytes = body.toByteArray();
        // Every getInputStream call wraps this one stream, so bytes read through one wrapper are
        // gone for the next.
        final ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        final String contentType = "multipart/form-data; boundary=" + BOUNDARY;
        return (HttpServletRequest) Proxy.newProxyInstance(PluginHost.class.getClassLoader(), new Class[] {HttpServletRequest.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getContentType":
                            return contentType;
                        case "getHeader":
                            // Only the Content-Type header is answered, matched without regard to
                            // case; every other header is null.
                            return "Content-Type".equalsIgnoreCase((String) args[0]) ? contentType : null;
                        case "getContentLength":
                            // The int is boxed, which the proxy unboxes for getContentLength's int
                            // return type.
                            return bytes.length;
                        case "getInputStream":
                            return new ServletInputStream() {
                                public int read() {
                                    // Returns -1 at the end of the body, as ByteArrayInputStream
                                    // does.
                                    return in.read();
                                }
                            };
                        case "getParameterNames":
                            // The request reports no ordinary parameters, only the multipart body.
                            return Collections.emptyEnumeration();
                        default:
                            // A proxy handler that returns null for a primitive return type makes
                            // the proxy throw, so boolean methods get false; every other method
                            // gets null.
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
    }

    /**
     * Copies the live NodeList into a list so callers can use for-each and get(0); matches are all
     * descendants in document order.
     */
    private static List<Element> elements(Element parent, String tagName) {
        List<Element> elements = new ArrayList<Element>();
        NodeList nodes = parent.getElementsByTagName(tagName);
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }
}
