package com.bridania.master.saves;

/**
 * Base class of the items kept in the user database.
 */
public abstract class UserItem {
}
