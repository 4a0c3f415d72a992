/*
 * Stand-in for React Native's native library "reactnativejni" (the bridge and JS engine glue that
 * the chat's React Native host loads). The Java side of the React Native stand-in does the
 * bridge's work, so this library is empty and only has to load.
 */
