/*
 * Declares one callback, update, through which an implementer is handed a Task.
 */
package cn.com.teltalix.zeyi.task.ui;

import cn.com.teltalix.zeyi.task.entity.Task;

public interface ITaskItemListener {
    void update(Task task);
}
