// Stand-in for the swordfish ORM's checked database exception.
package com.chinaway.framework.swordfish.exception;

public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
