/*
 * Records which resolutions a channel's main and sub streams support and whether each stream is
 * supported at all. Each resolution array has its own lock object, so updates to the main list and
 * the sub list do not block each other. The getters hand out a copy of the array, or null when no
 * list has been set.
 */
package com.talbemex.hyuvms.entity.channel;

import com.mobile.streamconfig.Resolution;

public class StreamCapability {

    private Resolution[] mainResolutions = null;
    /**
     * Guards only mainResolutions; subLock does the same for subResolutions, and the boolean flags
     * are read and written without either lock.
     */
    private final Object mainLock = new Object();
    private Resolution[] subResolutions = null;
    private final Object subLock = new Object();
    /**
     * Main stream starts as supported and sub stream as unsupported until the setters change them.
     */
    private boolean mainSupported = true;
    private boolean subSupported = false;
    /**
     * Public and not touched by any method here, so callers set and read it directly.
     */
    public boolean loaded = false;

    /**
     * 设置主码流是否支持
     *
     * @param support true 支持
     */
    public void setMainSupported(boolean support){
        this.mainSupported = support;
    }

    /**
     * 设置主码流分辨率列表
     *
     * @param resolutions 分辨率列表
     */
    public void setMainResolutions(Resolution[] resolutions){
        synchronized (mainLock){
            // Stores the caller's array itself, so changes the caller makes to that array later
            // are visible until a getter copies it.
            this.mainResolutions = resolutions;
        }
    }

    /**
     * 获取主码流分辨率列表
     *
     * @return Resolution[]
     */
    public Resolution[] getMainResolutions(){
        synchronized (mainLock){
            // Array clone is shallow: callers can reorder or replace entries in their copy, but
            // the Resolution objects are shared.
            return null == mainResolutions ? null : mainResolutions.clone();
        }
    }

    /**
     * 设置子码流是否支持
     *
     * @param support true 支持
     */
    public void setSubSupported(boolean support){
        this.subSupported = support;
    }

    /**
     * 设置子码流分辨率列表
     *
     * @param resolutions 分辨率列表
     */
    public void setSubResolutions(Resolution[] resolutions){
        synchronized (subLock){
            this.subResolutions = resolutions;
        }
    }

    /**
     * 获取子码流分辨率列表
     *
     * @return Resolution[]
     */
    public Resolution[] getSubResolutions(){
        synchronized (subLock){
            return null == subResolutions ? null : subResolutions.clone();
        }
    }

    /**
     * 判断主码流是否支持
     *
     * @return true 代表支持{@link #isSubSupported()}
     */
    public boolean isMainSupported(){
        return this.mainSupported;
    }

    /**
     * 判断子码流是否支持
     *
     * @return true 代表支持{@link #isMainSupported()}
     */
    public boolean isSubSupported(){
        return this.subSupported;
    }
}
