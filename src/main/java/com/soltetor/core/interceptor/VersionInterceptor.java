/*
 * Routes an action to a versioned copy of its controller, chosen by the version request parameter.
 * Subfolders whose names start with v next to the first controller's class are listed once and
 * sorted. The parameter, with dots changed to underscores, picks one of them, any other version
 * picks the last one, and a missing parameter or no folders leaves the action as is. The chosen
 * path is cached per action key and version folder, so later requests either invoke the action or
 * forward without recomputing.
 */
package com.soltetor.core.interceptor;

import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;
import com.jfinal.core.Controller;
import com.jfinal.kit.PathKit;
import com.jfinal.kit.StrKit;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class VersionInterceptor implements Interceptor {

    private final String versionDirPrefix = "v";
    private final String versionParamName = "version";
    private final String newestVersionPrefix = "{NEWEST_VERSION}";
    /**
     * Built once from the package directory of the first controller to reach this interceptor,
     * then shared by all actions; later changes on disk are not seen.
     */
    private static List<String> versionDirList = null;
    /**
     * Key is the action key followed by the version folder, or by NULL when there is none; the
     * value is the path to run.
     */
    private static ConcurrentMap<String, String> actionPathMap = new ConcurrentHashMap<String, String>();

    @Override
    public void intercept(Invocation invocation) {
        Controller controller = invocation.getController();
        initVersionDirList(controller);

        String versionDir = getCurrentVersionDir(controller);
        String actionPath = invocation.getActionKey();
        // On a cache hit, a path equal to the action key runs the action itself, and any other
        // path is forwarded to.
        String toActionPath = getCacheActionPath(actionPath, versionDir);
        if (toActionPath != null) {
            if (toActionPath.equals(actionPath)) {
                invocation.invoke();
            } else {
                controller.forwardAction(toActionPath);
            }
            return;
        }

        String targetDir = null;
        if (versionDir == null) {
            putActionPath(actionPath, null, actionPath);
            invocation.invoke();
            return;
        }

        // Unknown versions map to the last folder in sorted order. Sorting is by string, so v10_0
        // comes before v2_0.
        if (versionDir.equalsIgnoreCase(newestVersionPrefix)) {
            targetDir = versionDirList.get(versionDirList.size() - 1);
        } else {
            targetDir = versionDir;
        }

        String ck = invocation.getControllerKey();
        int idx = ck.lastIndexOf("/");
        String prefix = ck.substring(0, idx + 1);
        String cname = ck.substring(idx);
        // Example: controller key /api/user, method list and folder v1_2 give prefix /api/, cname
        // /user and the path /api/v1_2/user/list.
        String newActionPath = prefix + targetDir + cname + "/" + invocation.getMethodName();
        putActionPath(actionPath, versionDir, newActionPath);
        controller.forwardAction(newActionPath);
    }

    private List<String> initVersionDirList(Controller controller) {
        if (versionDirList != null) {
            return versionDirList;
        }

        // Checked again inside the lock so two first requests do not both scan the directory.
        synchronized (VersionInterceptor.class) {
            if (versionDirList != null) {
                return versionDirList;
            }

            // 获取版本号目录名集合
            String path = PathKit.getPath(controller);

            File file = new File(path);
            List<String> subFiles = Arrays.asList(file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return new File(dir, name).isDirectory() && name.startsWith(versionDirPrefix);
                }
            }));

            Collections.sort(subFiles);
            versionDirList = subFiles;
        }

        return versionDirList;
    }

    private String getCurrentVersionDir(Controller controller) {
        String version = controller.getPara(versionParamName);

        // A blank parameter or no version folders returns null, which lets the action run
        // unversioned.
        if (StrKit.isBlank(version) || versionDirList == null || versionDirList.isEmpty()) {
            return null;
        }
        // Example: version 1.2 becomes v1_2; if no such folder exists, the newest marker is
        // returned instead.
        String versionDir = versionDirPrefix + version.replace(".", "_");

        if (versionDirList.contains(versionDir)) {
            return versionDir;
        } else {
            return newestVersionPrefix;
        }
    }

    /**
     * Requests without a version are cached under the NULL suffix, and all unknown versions share
     * the newest marker's entry.
     */
    private void putActionPath(String actionKey, String versionDir, String newActionPath) {
        if (versionDir == null) {
            actionPathMap.put(actionKey + "NULL", newActionPath);
        } else {
            actionPathMap.put(actionKey + versionDir, newActionPath);
        }
    }

    private String getCacheActionPath(String actionKey, String versionDir) {
        if (versionDir == null) {
            return actionPathMap.get(actionKey + "NULL");
        }

        return actionPathMap.get(actionKey + versionDir);
    }
}
