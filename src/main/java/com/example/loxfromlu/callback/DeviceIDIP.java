package com.example.loxfromlu.callback;

public interface DeviceIDIP {
}
