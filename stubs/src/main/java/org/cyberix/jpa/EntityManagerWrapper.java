// Stand-in for the platform class org.cyberix.jpa.EntityManagerWrapper: one resource-local
// EntityManager per unit of work and thread; units of work nest (a new transaction).
package org.cyberix.jpa;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.enterprise.context.ApplicationScoped;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.hibernate.Session;

@ApplicationScoped
@CyberixJpa
public class EntityManagerWrapper {

    private static final String[] SQL_FILES = { "cyberix-platform.sql", "valrara-tables.sql" };
    private static EntityManagerFactory factory;
    private static final ThreadLocal<Deque<EntityManager>> CURRENT = ThreadLocal.withInitial(ArrayDeque::new);

    public EntityManager getEntityManager() {
        Deque<EntityManager> stack = CURRENT.get();
        if (stack.isEmpty()) {
            throw new IllegalStateException("No unit of work is active");
        }
        return stack.peek();
    }

    public static synchronized EntityManagerFactory getFactory() {
        if (factory == null) {
            Map<String, String> props = new HashMap<>();
            props.put("javax.persistence.jdbc.url", env("DB_URL", "jdbc:postgresql://localhost:5432/valrara"));
            props.put("javax.persistence.jdbc.user", env("DB_USER", "postgres"));
            props.put("javax.persistence.jdbc.password", env("DB_PASSWORD", ""));
            factory = Persistence.createEntityManagerFactory("cyberix", props);
            applySqlFiles();
        }
        return factory;
    }

    /** Runs the work in a unit of work of its own: committed when it returns, rolled back when it throws. */
    public static <T> T inTransaction(Callable<T> work) throws Exception {
        EntityManager em = getFactory().createEntityManager();
        CURRENT.get().push(em);
        try {
            em.getTransaction().begin();
            T result = work.call();
            if (em.getTransaction().getRollbackOnly()) {
                em.getTransaction().rollback();
            } else {
                em.getTransaction().commit();
            }
            return result;
        } catch (Exception | Error e) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            throw e;
        } finally {
            CURRENT.get().pop();
            em.close();
        }
    }

    private static void applySqlFiles() {
        EntityManager em = factory.createEntityManager();
        try {
            em.getTransaction().begin();
            for (String file : SQL_FILES) {
                try (InputStream in = EntityManagerWrapper.class.getClassLoader().getResourceAsStream(file)) {
                    if (in == null) {
                        continue;
                    }
                    String sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    em.unwrap(Session.class).doWork(connection -> {
                        try (java.sql.Statement statement = connection.createStatement()) {
                            statement.execute(sql);
                        }
                    });
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            }
            em.getTransaction().commit();
        } finally {
            em.close();
        }
    }

    private static String env(String name, String defaultValue) {
        String value = System.getProperty(name, System.getenv(name));
        return value == null || value.isEmpty() ? defaultValue : value;
    }
}
