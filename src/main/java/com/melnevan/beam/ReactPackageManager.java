/*
 * Supplies the extra React Native packages, only an RNIapPackage, that MainApplication's host
 * appends after its other packages.
 */
package com.melnevan.beam;

import com.dooboolab.RNIap.RNIapPackage;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

public final class ReactPackageManager {

    protected static List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(
            new RNIapPackage()
        );
    }

}
