/*
 * Abstract Database subclass whose constructor passes a null context and a null name upward.
 */
package com.bridania.master.database;

public abstract class ProjectDatabase extends Database
{
	protected ProjectDatabase() {
		super(null, null);
	}
}
