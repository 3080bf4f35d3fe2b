package com.zendemex.module.model;

public final class R {
    private R() {
    }
}
