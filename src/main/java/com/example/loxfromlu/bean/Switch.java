package com.example.loxfromlu.bean;
// Written from its caller (AllModel): the element type of a group's switch list; no member is used.

public class Switch {

}
