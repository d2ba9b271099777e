package com.hp.hpl.sparta;

import java.util.Hashtable;

public class Sparta {
    /**
     * Both static fields are created once, when the class is initialised.
     */
    static private b_2 a = new c_2();
    static private a_2 b = new d();

    static private class HashtableCache extends Hashtable {
    }

    static public interface a_2 {
    }

    static public interface b_2 {
    }
}
