package com.baidu.location;

public class BDLocationListener {
}
