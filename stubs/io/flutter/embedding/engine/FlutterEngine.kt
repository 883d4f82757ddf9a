// Stand-in for Flutter's io.flutter.embedding.engine: an engine whose Dart side talks through one messenger.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}

class FlutterEngine {
    val dartExecutor = DartExecutor()
}
