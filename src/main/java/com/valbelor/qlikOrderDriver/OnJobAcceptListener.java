/*
 * Callback that receives an AllTasks item and a Boolean accept flag.
 */
package com.valbelor.qlikOrderDriver;

import com.valbelor.qlikOrderDriver.models.AllTasks;

public interface OnJobAcceptListener {
    void onClick(AllTasks tasks, Boolean isAccepted);
}
