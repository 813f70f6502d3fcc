// Stand-in for Votifier's Vote: the voter's user name and the voting service's name.
package com.vexsoftware.votifier.model;

public class Vote {
    private final String username, serviceName;

    public Vote(String username, String serviceName) {
        this.username = username;
        this.serviceName = serviceName;
    }

    public String getUsername() {
        return username;
    }

    public String getServiceName() {
        return serviceName;
    }

    @Override
    public String toString() {
        return "Vote (from:" + serviceName + " username:" + username + ")";
    }
}
