package com.dralato.release.model;

/**
 * The host's logged-in user. InterceptService only keeps it and hands it back through
 * ICallback.loginSuccess.
 */
public class UserInfoModel {
}
