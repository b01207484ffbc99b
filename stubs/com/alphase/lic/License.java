// Stand-in for the outside licensing library's licence data (com.alphase.lic.License).
// It holds only the fields the program reads; core.util.LicenseChecker fills them.
package com.alphase.lic;

/**
 * Licence data: product, customer, expiry date and the check result (negative = refused).
 */
public class License {

    public String Product;
    public String Customer;
    public String ExDate;
    public int LicenseVal;
}
