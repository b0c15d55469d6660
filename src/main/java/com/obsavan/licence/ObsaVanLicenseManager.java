package com.obsavan.licence;

import de.schlichtherle.license.DefaultCipherParam;
import de.schlichtherle.license.DefaultKeyStoreParam;
import de.schlichtherle.license.DefaultLicenseParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseManager;

import java.io.File;

/**
 * Installs and verifies Atla-Search licences with TrueLicense. The licence is kept in JIRA's PropertySet through
 * {@link JIRAPreferences}; it is verified against the maker's public certificate store, a class-path resource that
 * ships with the released plug-in only, with its passwords: without it every licence is refused. The passwords here are
 * placeholders that only meet TrueLicense's password rules.
 */
public class ObsaVanLicenseManager {
    private static final String SUBJECT = "Atla-Search";
    private static final String PUBLIC_STORE = "publicCerts.store";
    private static final String PUBLIC_ALIAS = "publicCert";
    private static final String STORE_PWD = "placeholder1";
    private static final String CIPHER_PWD = "placeholder2";

    private final LicenseManager licenseManager;

    public ObsaVanLicenseManager() {
        JIRAPreferences preferences = new JIRAPreferences();
        licenseManager = new LicenseManager(new DefaultLicenseParam(SUBJECT,
                preferences.nodeForPackage(ObsaVanLicenseManager.class),
                new DefaultKeyStoreParam(ObsaVanLicenseManager.class, PUBLIC_STORE, PUBLIC_ALIAS, STORE_PWD, null),
                new DefaultCipherParam(CIPHER_PWD)));
    }

    /**
     * @return the installed licence, verified, or null
     */
    public LicenseContent getLicenseContent() {
        try {
            return licenseManager.verify();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the verified content of the licence file, now installed, or null when it is refused
     */
    public LicenseContent installLicense(File licenseFile) {
        try {
            return licenseManager.install(licenseFile);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
