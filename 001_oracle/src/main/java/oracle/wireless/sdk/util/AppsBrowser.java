/*
 * Lists application files in the directory that SdkTranscoder.getAppsDir() returns at
 * construction: getApplications keeps bare names ending in .jsp, .xml or .mxml, matched
 * case-insensitively, and getAbsolutePath reports that directory's path.
 */
package oracle.wireless.sdk.util;

import java.io.File;
import java.io.FilenameFilter;

import oracle.wireless.sdk.SdkTranscoder;

public class AppsBrowser {

    private File appsDir;

    public AppsBrowser() {
        appsDir = SdkTranscoder.getAppsDir();
    }

    public String getAbsolutePath() {
        String path = appsDir.getAbsolutePath();
        return path;
    }

    public String[] getApplications() {
        File[] jspFiles = appsDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                String lowerName = name.toLowerCase();
                // Matching is on the lowered name, so "Home.JSP" passes while "home.jspx" does
                // not.
                boolean matches = appsDir.equals(dir) && (name != null) &&
                                  (lowerName.endsWith(".jsp") || lowerName.endsWith(".xml") || lowerName.endsWith(".mxml"));
                return matches;
            }
        });

        String[] names = new String[jspFiles.length];
        for(int i = 0; i < jspFiles.length; i++) {
            String fileName = jspFiles[i].getName();
            names[i] = fileName;
        }
        return names;
    }
}
