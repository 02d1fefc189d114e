/*
 * Declares an empty public class with no fields or methods.
 */
package com.draberia.msurvey.setloss;

public class AntTest {
}
