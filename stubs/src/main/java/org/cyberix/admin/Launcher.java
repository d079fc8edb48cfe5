// Stand-in for the platform's start: boots CDI (Weld) and JPA, applies the SQL files, and then serves the REST
// resources, runs a job or runs a script.
//   serve [port]                      REST at http://localhost:PORT/api/rest (PORT, default 8080)
//   job <JobClassSimpleName> [cf=value ...]
//                                     (job and script runs end once the order queue is empty, see MessageQueue)
//   script <ScriptClassSimpleName> [key=value ...]
//                                     entityOrEvent=<EntityName>:<id> hands the script that entity (notification scripts)
//                                     records=<file.json> runs it once per record of the JSON array (context key "record")
package org.cyberix.admin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.enterprise.context.control.RequestContextController;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.util.AnnotationLiteral;
import javax.enterprise.inject.Any;
import javax.persistence.EntityManager;
import javax.ws.rs.ext.ContextResolver;

import org.cyberix.admin.async.MessageQueue;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.Job;
import org.cyberix.service.script.Script;
import org.jboss.resteasy.core.ResteasyDeploymentImpl;
import org.jboss.resteasy.plugins.server.sun.http.HttpContextBuilder;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.jboss.resteasy.spi.ResourceFactory;
import org.jboss.resteasy.spi.ResteasyDeployment;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.AnnotationIntrospectorPair;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector;
import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Launcher {

    private static WeldContainer container;

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: serve [port] | job <Name> [cf=value ...] | script <Name> [key=value ...]");
            System.exit(2);
        }
        boot();
        switch (args[0]) {
        case "serve":
            serve(args.length > 1 ? Integer.parseInt(args[1]) : Integer.parseInt(env("PORT", "8080")));
            return;
        case "job":
            System.out.println(runJob(args[1], parameters(args)));
            break;
        case "script":
            if (parameters(args).containsKey("records")) {
                runRecords(args[1], parameters(args));
                break;
            }
            try {
                System.out.println(runScript(args[1], new LinkedHashMap<>(parameters(args))));
            } catch (Exception e) {
                System.out.println("ERROR " + e.getMessage());
                container.shutdown();
                System.exit(1);
            }
            break;
        default:
            System.err.println("Unknown command " + args[0]);
            System.exit(2);
        }
        MessageQueue.awaitEmpty();
        container.shutdown();
        System.exit(0);
    }

    /** Starts CDI and JPA (the SQL files are applied then). */
    public static synchronized WeldContainer boot() {
        if (container == null) {
            System.setProperty("org.jboss.logging.provider", "slf4j");
            EntityManagerWrapper.getFactory();
            container = new Weld().initialize();
        }
        return container;
    }

    /** Runs the work in one CDI request context and one unit of work. */
    public static <T> T inUnitOfWork(Callable<T> work) throws Exception {
        RequestContextController requestContext = boot().select(RequestContextController.class).get();
        requestContext.activate();
        try {
            return EntityManagerWrapper.inTransaction(work);
        } finally {
            requestContext.deactivate();
        }
    }

    /** Runs a job with an instance whose custom fields are the template defaults, overridden by the parameters. */
    public static JobExecutionResultImpl runJob(String name, Map<String, String> parameters) throws Exception {
        // made in a unit of work: its beans may need one when injected (the application provider)
        Job job = inUnitOfWork(() -> (Job) bean(name, Job.class));
        JobInstance jobInstance = new JobInstance();
        jobInstance.setCode(name);
        Map<String, CustomFieldTemplate> fields = job.getCustomFields() == null ? new HashMap<>() : job.getCustomFields();
        for (CustomFieldTemplate field : fields.values()) {
            jobInstance.setCfValue(field.getCode(), field.parseValue(field.getDefaultValue()));
        }
        parameters.forEach((key, value) -> {
            CustomFieldTemplate field = fields.get(key);
            jobInstance.setCfValue(key, field == null ? value : field.parseValue(value));
        });
        return inUnitOfWork(() -> job.run(jobInstance));
    }

    /** Runs a script on the context and returns the context. */
    public static Map<String, Object> runScript(String name, Map<String, Object> context) throws Exception {
        return inUnitOfWork(() -> {
            Script script = (Script) bean(name, Script.class);
            loadEntityOrEvent(context);
            script.execute(context);
            return context;
        });
    }

    /**
     * Runs a record-driven script once per record of a JSON array, each in its own unit of work, as the platform's
     * flat-file import does: JSON numbers become BigDecimal, yyyy-MM-dd strings Date. Prints each record's outcome.
     */
    public static void runRecords(String name, Map<String, String> parameters) throws Exception {
        List<Map<String, Object>> records = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS)
                .readValue(new File(parameters.remove("records")), new TypeReference<List<Map<String, Object>>>() {
                });
        for (int i = 0; i < records.size(); i++) {
            Map<String, Object> context = new LinkedHashMap<>(parameters);
            context.put("record", convert(records.get(i)));
            try {
                runScript(name, context);
                System.out.println("Record " + (i + 1) + ": OK");
            } catch (Exception e) {
                System.out.println("Record " + (i + 1) + ": ERROR " + e.getMessage());
            }
        }
    }

    private static Object convert(Object value) throws ParseException {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), convert(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(convert(item));
            }
            return list;
        }
        if (value instanceof Number && !(value instanceof BigDecimal)) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}")) {
            return new SimpleDateFormat("yyyy-MM-dd").parse((String) value);
        }
        return value;
    }

    /** An entityOrEvent given as "EntityName:id" (e.g. Invoice:12) becomes that entity, loaded in the unit of work. */
    private static void loadEntityOrEvent(Map<String, Object> context) {
        Object reference = context.get("entityOrEvent");
        if (!(reference instanceof String)) {
            return;
        }
        String[] parts = ((String) reference).split(":", 2);
        EntityManager em = new EntityManagerWrapper().getEntityManager();
        Class<?> type = em.getMetamodel().getEntities().stream().filter(entity -> entity.getName().equals(parts[0]))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No entity named " + parts[0])).getJavaType();
        Object entity = parts.length < 2 ? null : em.find(type, Long.valueOf(parts[1]));
        if (entity == null) {
            throw new IllegalArgumentException("No entity " + reference);
        }
        context.put("entityOrEvent", entity);
    }

    /** The bean whose class has the simple name and the type. */
    public static Object bean(String simpleName, Class<?> type) {
        BeanManager beanManager = boot().getBeanManager();
        for (Bean<?> bean : beanManager.getBeans(type, new AnnotationLiteral<Any>() {
            private static final long serialVersionUID = 1L;
        })) {
            if (bean.getBeanClass().getSimpleName().equals(simpleName)) {
                return container.select(bean.getBeanClass()).get();
            }
        }
        throw new IllegalArgumentException("No " + type.getSimpleName() + " named " + simpleName);
    }

    public static HttpServer serve(int port) throws Exception {
        ResteasyDeployment deployment = new ResteasyDeploymentImpl();
        deployment.start();
        deployment.getProviderFactory().registerProviderInstance(new JsonMapper());
        BeanManager beanManager = boot().getBeanManager();
        for (Bean<?> bean : beanManager.getBeans(Object.class, new AnnotationLiteral<Any>() {
            private static final long serialVersionUID = 1L;
        })) {
            if (bean.getBeanClass().getSimpleName().endsWith("RsImpl")) {
                deployment.getRegistry().addResourceFactory(new CdiResourceFactory(bean.getBeanClass()));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        HttpContextBuilder contextBuilder = new HttpContextBuilder();
        contextBuilder.setDeployment(deployment);
        contextBuilder.setPath("/api/rest");
        HttpContext context = contextBuilder.bind(server);
        context.getFilters().add(new UnitOfWorkFilter());
        server.start();
        System.out.println("Serving http://localhost:" + port + "/api/rest");
        return server;
    }

    private static Map<String, String> parameters(String[] args) {
        Map<String, String> parameters = new LinkedHashMap<>();
        for (int i = 2; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (eq < 0) {
                throw new IllegalArgumentException("Expected key=value: " + args[i]);
            }
            parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        return parameters;
    }

    private static String env(String name, String defaultValue) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /** Each request in a request context and a unit of work, rolled back when it fails. */
    private static class UnitOfWorkFilter extends Filter {

        @Override
        public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
            // the body goes out once the unit of work has ended, so a caller that has the answer sees its data
            OutputStream body = exchange.getResponseBody();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            exchange.setStreams(null, buffer);
            try {
                inUnitOfWork(() -> {
                    chain.doFilter(exchange);
                    if (exchange.getResponseCode() >= 500) {
                        throw new RolledBack();
                    }
                    return null;
                });
            } catch (RolledBack e) {
                // the failure response has been sent
            } catch (Exception e) {
                throw new IllegalStateException(e);
            } finally {
                buffer.writeTo(body);
                body.close();
            }
        }

        @Override
        public String description() {
            return "unit of work";
        }
    }

    private static class RolledBack extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    /**
     * JSON reads Jackson's annotations, then JAXB's, as the platform's JSON does; a field named for JSON
     * ({@code @JsonProperty}) is in JSON even when it is left out of XML ({@code @XmlTransient}).
     */
    private static class JsonMapper implements ContextResolver<ObjectMapper> {

        private final ObjectMapper mapper = new ObjectMapper().setAnnotationIntrospector(new AnnotationIntrospectorPair(new JacksonAnnotationIntrospector(),
                new JaxbAnnotationIntrospector(TypeFactory.defaultInstance()) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public boolean hasIgnoreMarker(AnnotatedMember member) {
                        return !member.hasAnnotation(JsonProperty.class) && super.hasIgnoreMarker(member);
                    }
                }));

        @Override
        public ObjectMapper getContext(Class<?> type) {
            return mapper;
        }
    }

    /** Hands RESTEasy the CDI bean of a resource class. */
    private static class CdiResourceFactory implements ResourceFactory {

        private final Class<?> beanClass;

        CdiResourceFactory(Class<?> beanClass) {
            this.beanClass = beanClass;
        }

        @Override
        public Class<?> getScannableClass() {
            return beanClass;
        }

        @Override
        public void registered(ResteasyProviderFactory factory) {
        }

        @Override
        public Object createResource(HttpRequest request, HttpResponse response, ResteasyProviderFactory factory) {
            return container.select(beanClass).get();
        }

        @Override
        public void requestFinished(HttpRequest request, HttpResponse response, Object resource) {
        }

        @Override
        public void unregistered() {
        }
    }
}
