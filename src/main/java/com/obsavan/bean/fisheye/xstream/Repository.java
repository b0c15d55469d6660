/*
 * Describes one FishEye repository as four Value fields: name, repository state,
 * finished-full-slurp and enabled. The constructor sets all four, and the setters can replace
 * them.
 */
package com.obsavan.bean.fisheye.xstream;

import com.obsavan.bean.xstream.Value;

public class Repository {
    private Value name;
    private Value repositoryState;
    /**
     * finishedFullSlurp and enabled are Value rather than boolean, so their meaning lies in the
     * string each wraps, and callers must compare that text themselves.
     */
    private Value finishedFullSlurp;
    private Value enabled;

    public Repository(Value name, Value repositoryState, Value finishedFullSlurp, Value enabled) {
        this.name = name;
        this.repositoryState = repositoryState;
        this.finishedFullSlurp = finishedFullSlurp;
        this.enabled = enabled;
    }

    public Value getName() {
        return name;
    }

    public void setName(Value name) {
        this.name = name;
    }

    public Value getRepositoryState() {
        return repositoryState;
    }

    public void setRepositoryState(Value repositoryState) {
        this.repositoryState = repositoryState;
    }

    public Value getFinishedFullSlurp() {
        return finishedFullSlurp;
    }

    public void setFinishedFullSlurp(Value finishedFullSlurp) {
        this.finishedFullSlurp = finishedFullSlurp;
    }

    public Value getEnabled() {
        return enabled;
    }

    public void setEnabled(Value enabled) {
        this.enabled = enabled;
    }
}
