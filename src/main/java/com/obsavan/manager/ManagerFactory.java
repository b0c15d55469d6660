package com.obsavan.manager;

import com.obsavan.manager.impl.FisheyeManagerImpl;

/**
 * Factory class to retrieve managers that will be used to return all the repositories for a given FishEye/Crucible server. 
 */
public class ManagerFactory
{
    public static FisheyeManager getFisheyeManager()
    {
        return new FisheyeManagerImpl();
    }
}
