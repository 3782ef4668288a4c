package com.zenlanix.camera.store;

parcelable CuteGroupInfo;
