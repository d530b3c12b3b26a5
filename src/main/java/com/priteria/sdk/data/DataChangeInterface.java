/*
 * Register an implementation with RegisterBroadcaster. Each insert into the user center calls at
 * most one of these two methods.
 */
package com.priteria.sdk.data;

/**
 * Implemented by the app; DataChangeReceiver calls it when the user center's data changes.
 */
public interface DataChangeInterface
{
    void UserDataChange();

    void CoreDataChange();
}
