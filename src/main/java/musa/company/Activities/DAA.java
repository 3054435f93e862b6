/*
 * Holds two process-wide mutable static strings, cap and gallery, each starting as "NULL".
 */
package musa.company.Activities;

public class DAA {

    public static String
    cap = "NULL",
    gallery = "NULL";

}
