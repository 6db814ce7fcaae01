/*
 * One query shared by the dialog models: whether their dialog shows.
 */
package com.evnovan.model;

public interface IModelVisible {
    boolean isVisible();
}
