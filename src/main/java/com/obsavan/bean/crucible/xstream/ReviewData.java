/*
 * Groups the data of one Crucible review: nine Value fields for scalar data such as dates, state
 * and project key, three User references for author, creator and moderator, and a PermaId. The one
 * constructor sets every field, and each can be replaced later through its setter. A Value is
 * built from and read back as a single string, as ValueConverter shows, so the dates, the join
 * flag and the metrics version are held as text, not as typed values.
 */
package com.obsavan.bean.crucible.xstream;

import com.obsavan.bean.xstream.Value;

public class ReviewData {
    /**
     * Any of these Value fields may be null, and no getter substitutes a default.
     */
    private Value allowReviewersToJoin;
    private Value createDate;
    private Value description;
    private Value dueDate;
    private Value metricsVersion;
    private Value name;
    private Value projectKey;
    private Value state;
    private Value type;
    /**
     * Author, creator and moderator are separate references, and nothing here requires them to
     * differ, so one User instance may fill all three.
     */
    private User author;
    private User creator;
    private User moderator;
    private PermaId permaId;

    /**
     * The thirteen arguments are positional and share types: the first nine are all Value and the
     * next three are all User. Swapping two of them still compiles but stores data in the wrong
     * field, for example a due date in createDate, so call sites must keep this exact order.
     */
    public ReviewData(Value allowReviewersToJoin, Value createDate, Value description, Value dueDate, Value metricsVersion, Value name, Value projectKey, Value state, Value type, User author, User creator, User moderator, PermaId permaId) {
        this.allowReviewersToJoin = allowReviewersToJoin;
        this.createDate = createDate;
        this.description = description;
        this.dueDate = dueDate;
        this.metricsVersion = metricsVersion;
        this.name = name;
        this.projectKey = projectKey;
        this.state = state;
        this.type = type;
        this.author = author;
        this.creator = creator;
        this.moderator = moderator;
        this.permaId = permaId;
    }

    public Value getAllowReviewersToJoin() {
        return allowReviewersToJoin;
    }

    public void setAllowReviewersToJoin(Value allowReviewersToJoin) {
        this.allowReviewersToJoin = allowReviewersToJoin;
    }

    public Value getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Value createDate) {
        this.createDate = createDate;
    }

    public Value getDescription() {
        return description;
    }

    public void setDescription(Value description) {
        this.description = description;
    }

    public Value getDueDate() {
        return dueDate;
    }

    public void setDueDate(Value dueDate) {
        this.dueDate = dueDate;
    }

    public Value getMetricsVersion() {
        return metricsVersion;
    }

    public void setMetricsVersion(Value metricsVersion) {
        this.metricsVersion = metricsVersion;
    }

    public Value getName() {
        return name;
    }

    public void setName(Value name) {
        this.name = name;
    }

    public Value getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(Value projectKey) {
        this.projectKey = projectKey;
    }

    public Value getState() {
        return state;
    }

    public void setState(Value state) {
        this.state = state;
    }

    public Value getType() {
        return type;
    }

    public void setType(Value type) {
        this.type = type;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public User getModerator() {
        return moderator;
    }

    public void setModerator(User moderator) {
        this.moderator = moderator;
    }

    public PermaId getPermaId() {
        return permaId;
    }

    public void setPermaId(PermaId permaId) {
        this.permaId = permaId;
    }
}
