package com.example.loxfromlu.bean;
// The element type of AllModel's switch list; no member is used.

public class Switch {

}
