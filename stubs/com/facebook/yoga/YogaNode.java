// Stand-in for Yoga, React Native's layout engine, in this host: the layout node a measure
// function is asked about.
package com.facebook.yoga;

public class YogaNode {
}
