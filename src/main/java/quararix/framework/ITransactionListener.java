/*
 * Callbacks for committing after a successful RMI call or rolling back after a failed one.
 */
package quararix.framework;

public interface ITransactionListener {
	public void doCommit();
	public void doRollback();
}
