// Stand-in for the platform's JMS queue (no broker here): messages stay in process and are delivered one at a time,
// after their delivery delay and, among those due, by priority (highest first, then in order sent), each in a unit of
// work of its own. A message sent inside a unit of work is queued when that unit of work commits, and dropped when it
// rolls back, as with a transacted JMS session.
package org.cyberix.admin.async;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.transaction.Status;
import javax.transaction.Synchronization;

import org.cyberix.admin.Launcher;
import org.cyberix.jpa.EntityManagerWrapper;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MessageQueue {

    private static final Logger LOG = LoggerFactory.getLogger(MessageQueue.class);
    private static final List<Message> MESSAGES = new ArrayList<>();
    private static int pending;
    private static long sequence;
    private static Thread worker;

    private MessageQueue() {
    }

    /** Queues the delivery, with a priority 0-9 and a delay in milliseconds. */
    public static void send(Runnable delivery, int priority, long delayMs) {
        Message message;
        synchronized (MessageQueue.class) {
            message = new Message(delivery, priority, System.currentTimeMillis() + Math.max(0, delayMs), sequence++);
            pending++;
        }
        Optional<EntityManager> unitOfWork = currentUnitOfWork();
        if (unitOfWork.isPresent()) {
            unitOfWork.get().unwrap(Session.class).getTransaction().registerSynchronization(new Synchronization() {
                @Override
                public void beforeCompletion() {
                }

                @Override
                public void afterCompletion(int status) {
                    enqueue(message, status == Status.STATUS_COMMITTED);
                }
            });
        } else {
            enqueue(message, true);
        }
    }

    /** Waits until every message sent has been delivered. */
    public static synchronized void awaitEmpty() throws InterruptedException {
        while (pending > 0) {
            MessageQueue.class.wait();
        }
    }

    private static synchronized void enqueue(Message message, boolean committed) {
        if (committed) {
            MESSAGES.add(message);
            if (worker == null) {
                worker = new Thread(MessageQueue::deliver, "message-queue");
                worker.setDaemon(true);
                worker.start();
            }
        } else {
            pending--;
        }
        MessageQueue.class.notifyAll();
    }

    private static void deliver() {
        while (true) {
            Message message;
            try {
                message = next();
            } catch (InterruptedException e) {
                return;
            }
            try {
                Launcher.inUnitOfWork(() -> {
                    message.delivery.run();
                    return null;
                });
            } catch (Exception e) {
                LOG.error("Message not processed: {}", e.getMessage(), e);
            }
            synchronized (MessageQueue.class) {
                pending--;
                MessageQueue.class.notifyAll();
            }
        }
    }

    private static synchronized Message next() throws InterruptedException {
        while (true) {
            long now = System.currentTimeMillis();
            Optional<Message> due = MESSAGES.stream().filter(m -> m.dueAt <= now)
                    .min(Comparator.comparingInt((Message m) -> -m.priority).thenComparingLong(m -> m.sequence));
            if (due.isPresent()) {
                MESSAGES.remove(due.get());
                return due.get();
            }
            long wait = MESSAGES.stream().mapToLong(m -> m.dueAt - now).min().orElse(0);
            MessageQueue.class.wait(wait);
        }
    }

    private static Optional<EntityManager> currentUnitOfWork() {
        try {
            return Optional.of(new EntityManagerWrapper().getEntityManager());
        } catch (IllegalStateException e) {
            return Optional.empty();
        }
    }

    private static final class Message {
        final Runnable delivery;
        final int priority;
        final long dueAt;
        final long sequence;

        Message(Runnable delivery, int priority, long dueAt, long sequence) {
            this.delivery = delivery;
            this.priority = priority;
            this.dueAt = dueAt;
            this.sequence = sequence;
        }
    }
}
