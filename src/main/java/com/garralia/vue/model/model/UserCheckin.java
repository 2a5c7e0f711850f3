package com.garralia.vue.model.model;

import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.model.util.Callback;

/**
 * Tells the backend that the current user started watching something. Fire and forget.
 */
public class UserCheckin
{
    public static void performUserCheckin(final long id)
    {
        User.getUser(new Callback<User>()
        {
            @Override
            public void success(User user)
            {
                if (user != null && user.getId() != null)
                {
                    ApiService.getInstance().userCheckin(user.getId(), id, true);
                }
            }
        });
    }
}
