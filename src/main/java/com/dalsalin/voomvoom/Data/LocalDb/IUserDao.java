/*
 * Declares local user operations: listing, getting the local user, inserting, updating from a
 * key-value map and deleting all.
 */
package com.dalsalin.voomvoom.Data.LocalDb;

import com.dalsalin.voomvoom.Data.Entity.User;

import java.util.List;
import java.util.Map;

public interface IUserDao {

    List<User> getAllUsers();

    User getLocalUser();

    User insertUser(User user);

    void updateUserDetails(Map<String, Object> userDeatails);

    void deleteAllUsers();
}
