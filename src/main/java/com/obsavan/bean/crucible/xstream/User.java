/*
 * Holds a Crucible user as three Value fields, avatar URL, display name and user name, which the
 * constructor sets together and the setters replace one at a time.
 */
package com.obsavan.bean.crucible.xstream;

import com.obsavan.bean.xstream.Value;

public class User {
    private Value avatarUrl;
    private Value displayName;
    private Value userName;

    /**
     * All three parameters are Value, so order matters: avatar URL first, then display name, then
     * user name.
     */
    public User(Value avatarUrl, Value displayName, Value userName) {
        this.avatarUrl = avatarUrl;
        this.displayName = displayName;
        this.userName = userName;
    }

    public Value getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(Value avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Value getDisplayName() {
        return displayName;
    }

    public void setDisplayName(Value displayName) {
        this.displayName = displayName;
    }

    public Value getUserName() {
        return userName;
    }

    public void setUserName(Value userName) {
        this.userName = userName;
    }
}
