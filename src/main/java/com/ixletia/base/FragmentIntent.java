package com.ixletia.base;

/**
 * Names the fragment that a start or launch request brings up.
 */
public class FragmentIntent {

    private final Class<? extends FragmentCallback> fragmentClass;

    public FragmentIntent(Class<? extends FragmentCallback> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    public Class<? extends FragmentCallback> getFragmentClass() {
        return fragmentClass;
    }
}
