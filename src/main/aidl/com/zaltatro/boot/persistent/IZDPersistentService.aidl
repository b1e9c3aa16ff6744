package com.zaltatro.boot.persistent;

interface IZDPersistentService {
    void registerPersistent(IBinder token, String packageName);
}
