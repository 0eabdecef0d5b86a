package com.alnolia.pad.framework.data;

/** The work of a {@link DataTask} that runs in the background; its value is the task's result. */
public interface DataTask$DataTaskDoInBackground {

    Object doInBackground();
}
