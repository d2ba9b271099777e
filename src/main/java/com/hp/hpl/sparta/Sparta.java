/*
 * Holds one static Internment and one CacheFactory, both created when the class loads, and
 * declares those two interfaces.
 */
package com.hp.hpl.sparta;

import java.util.Hashtable;

public class Sparta {
    static private Internment internment_ = new c_2();
    static private CacheFactory cacheFactory_ = new d();

    static private class HashtableCache extends Hashtable {
    }

    static public interface CacheFactory {
    }

    static public interface Internment {
    }
}
