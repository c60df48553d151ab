package com.velvara.kingdo.yw.bean;

public class Order {
}
