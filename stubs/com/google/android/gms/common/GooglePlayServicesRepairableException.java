// Stand-in for Google Play services' GooglePlayServicesRepairableException
// (com.google.android.gms.common): thrown when Play services need an update the user can make.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
