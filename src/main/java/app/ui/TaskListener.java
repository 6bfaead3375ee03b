package app.ui;

/** A screen that TaskManager tells of each background task's result. */
public interface TaskListener {
    void onTaskResult(TaskResult result, int taskId);
}
