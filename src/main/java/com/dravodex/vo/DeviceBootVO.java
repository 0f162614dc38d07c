package com.dravodex.vo;

import io.objectbox.annotation.Entity;

/** One device boot: the wall-clock time of the boot, and when it was recorded. */
@Entity
public class DeviceBootVO {
    public long id;

    public long bootTime;

    public long timeStamp;

    public DeviceBootVO() {
    }
}
