/*
 * Keeps one EntityManager per thread, created from a single shared factory, and counts nested
 * begin and end calls for each transaction. Only the outermost beginTransaction really begins the
 * transaction, and only the matching last endTransaction commits it. rollback either really rolls
 * back at the outermost level or marks the transaction rollback-only at an inner one. init must
 * run before any other call so that the factory exists.
 */
package com.zallerix.rfcepayment.util.jpa;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;
import javax.persistence.RollbackException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPAHelper {
	private static EntityManagerFactory emf = null;

	/**
	 * Each thread gets its own manager, so transaction nesting counts are kept separately for each
	 * thread.
	 */
	private static ThreadLocal<EntityManager> threadLocal = new ThreadLocal<EntityManager>();

	protected static Logger log = LoggerFactory.getLogger(JPAHelper.class);

	/**
	 * The nesting depth of each transaction, keyed by the transaction object; a missing entry
	 * counts the same as zero.
	 */
	private static Map<EntityTransaction, Integer> transactionsCounter = new ConcurrentHashMap<EntityTransaction, Integer>();

	/**
	 * Begins the transaction of this thread's EntityManager, or increments its
	 * nesting count if it has already been begun.
	 * 
	 */
	public static void beginTransaction() throws IllegalStateException {
		EntityManager em = getEntityManager();
		Integer count = transactionsCounter.get(em.getTransaction());
		// Depth zero or missing means no transaction is open yet. For example, begin, begin, end,
		// end gives depths 1, 2, 1 and then a commit.
		if (count == null || count.intValue() <= 0) {
			log.trace("begin a transaction ");
			EntityTransaction tx = em.getTransaction();
			Integer item = new Integer(1);
			transactionsCounter.put(tx, item);
			tx.begin();
		} else {
			count = count.intValue() + 1;
			transactionsCounter.put(em.getTransaction(), new Integer(count));
			log.trace("increament counter for a transaction: " + count);
		}
	}

	/**
	 * Closes this thread's EntityManager and forgets its transaction count.
	 * 
	 */
	public static void closeEntityManager() {
		// Reads the thread-local field directly, so closing never creates a manager.
		EntityManager em = threadLocal.get();
		if (em != null) {
			log.trace("close a EntityManager ");
			// The slot is cleared before closing, so the next getEntityManager on this thread
			// creates a new manager even if close fails; failures from close are swallowed.
			threadLocal.set(null);
			if (em.getTransaction() != null) {
				if (transactionsCounter.get(em.getTransaction()) != null) {
					transactionsCounter.remove(em.getTransaction());
				}
			}
			try {
				em.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Closes the shared factory; managers created from it should be closed first.
	 */
	public static void destory() {
		if (emf != null) {
			emf.close();
		}
	}

	/**
	 * 
	 * If all nested levels of beginTransaction/endTransaction calls balance (or
	 * the transaction is over), commit() is called.
	 * 
	 */
	public static void endTransaction() throws IllegalStateException,
			RollbackException {
		EntityManager em = getEntityManager();
		Integer count = transactionsCounter.get(em.getTransaction());
		// A depth of one or less, or no entry at all, means this is the outermost level, so the
		// entry is removed and the transaction is committed.
		if (count == null || count.intValue() <= 1) {
			EntityTransaction tx = em.getTransaction();
			transactionsCounter.remove(tx);
			tx.commit();
			log.trace("commit a transaction ");
		} else {
			count = count.intValue() - 1;
			transactionsCounter.put(em.getTransaction(), new Integer(count));
			log.trace("decreament counter for a transaction: " + count);
		}
	}

	/**
	 * Drops the whole nesting count and rolls back at once, whatever the depth; the error is
	 * logged and false is returned if the rollback throws.
	 */
	public static boolean forceAllRollBack() {
		EntityManager em = getEntityManager();
		if (em == null) {
			return false;
		}
		EntityTransaction tx = em.getTransaction();
		if (tx == null) {
			return false;
		}
		if (transactionsCounter.get(tx) != null) {
			transactionsCounter.remove(tx);
		}
		try {
			tx.rollback();
		} catch (Exception e) {
			log.error("fail to rollback" + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Reuses the thread's manager while it is open; a missing or closed one is replaced by a new
	 * manager from the factory.
	 */
	public static EntityManager getEntityManager() {
		EntityManager em = threadLocal.get();
		if (em == null || !em.isOpen()) {
			em = emf.createEntityManager();
			log.trace("create a new EntityManager instance.");
			threadLocal.set(em);
		}
		return em;
	}

	public static void init() {
		if (emf == null) {
			emf = Persistence
					.createEntityManagerFactory("rfcmanager");
		}
	}

	public static void init(String position) {
		if (emf == null) {
			emf = Persistence
					.createEntityManagerFactory(position);
		}
	}

	/**
	 * At the outermost level it rolls back at once. At an inner level it lowers the depth and
	 * marks the transaction rollback-only, so the final endTransaction's commit fails with a
	 * RollbackException, as the JPA standard requires.
	 */
	private static boolean rollNearestTransaction() {
		EntityManager em = getEntityManager();
		Integer count = transactionsCounter.get(em.getTransaction());
		if (count == null || count.intValue() <= 1) {
			EntityTransaction tx = em.getTransaction();
			transactionsCounter.remove(tx);
			try {
				tx.rollback();
			} catch (Exception e) {
				log.error("fail to rollNearestTransaction" + e.getMessage());
				return false;
			}
		} else {
			count = count.intValue() - 1;
			transactionsCounter.put(em.getTransaction(), new Integer(count));
			log.trace("rollNearestTransaction a transaction: " + count);
			em.getTransaction().setRollbackOnly();
		}
		return true;
	}

	/**
	 * @return whether rollback is ok
	 */
	public static boolean rollback() {
		return rollNearestTransaction();
	}

}
