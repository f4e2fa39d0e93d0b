/*
 * Plain data holder for crash details; all fields are public and unvalidated.
 */
package com.draverel.bumper.common;

/**
 * Details describing the circumstances of a crash.
 */
public class CrashPortrait {
    public String processName;
    public String className;
    public String methodName;
    public String threadName;
    public String appVersion;
    public int updateVersion;
    public String detailMessage;
    public String throwableClassName;
    public int osVersion;

    @Override
    public String toString() {
        // Labels className as "clazzName" in the output. Null strings print quoted, as
        // processName='null', while int fields print bare, as osVersion=0.
        return "CrashPortrait{" +
                "processName='" + processName + '\'' +
                ", clazzName='" + className + '\'' +
                ", methodName='" + methodName + '\'' +
                ", threadName='" + threadName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", updateVersion=" + updateVersion +
                ", detailMessage='" + detailMessage + '\'' +
                ", throwableClassName='" + throwableClassName + '\'' +
                ", osVersion=" + osVersion +
                '}';
    }


}
