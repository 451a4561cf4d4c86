/*
 * Supplies one fixed greeting string, both as a public constant and through an instance method
 * that returns it.
 */
package com.elverel.foundational.nerv.template;

public class HelloWorld {
    public static final String HELLO_WORLD_MSG = "Hello, world!";

    public String foo() {
        return HELLO_WORLD_MSG;
    }
}
