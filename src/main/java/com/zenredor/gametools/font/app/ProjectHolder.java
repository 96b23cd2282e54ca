/*
 * Holds the single current project and notifies two separate groups of listeners: one when the
 * project is replaced and one after it is changed in place. Callers replace it with set, and
 * change it through modify, which runs the change under a lock before the modification listeners
 * run. Listeners run on the calling thread, in the order they were added.
 */
package com.zenredor.gametools.font.app;

import com.zenredor.gametools.font.model.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.inject.Singleton;

@Singleton
public class ProjectHolder {
    /**
     * The reference object also serves as the lock that serialises modify calls.
     */
    private AtomicReference<Project> project = new AtomicReference<>();
    private List<Runnable> modificationListener = new ArrayList<>();
    private List<Runnable> setListener = new ArrayList<>();

    public ProjectHolder() {
    }

    public void set(Project project) {
        this.project.set(project);
        fireSet();
    }

    public Project get() {
        return this.project.get();
    }

    /**
     * The lock covers only the modifier itself, so the modification listeners run after it is
     * released and see the finished change.
     */
    public void modify(Consumer<Project> modifier) {
        synchronized (project) {
            modifier.accept(get());
        }

        fireModification();
    }

    public void addSetListener(Runnable r) {
        synchronized (setListener) {
            setListener.add(r);
        }
    }

    public void addModificationListener(Runnable r) {
        synchronized (modificationListener) {
            modificationListener.add(r);
        }
    }

    /**
     * Iterating while holding the list's lock keeps concurrent addSetListener calls from changing
     * the list mid-iteration.
     */
    private void fireSet() {
        synchronized (setListener) {
            for (Runnable r : setListener) {
                r.run();
            }
        }
    }

    private void fireModification() {
        synchronized (modificationListener) {
            for(Runnable r : modificationListener) {
                r.run();
            }
        }
    }
}
