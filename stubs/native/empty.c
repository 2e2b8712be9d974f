/* Stand-in for the speech SDK native library libbdEASRAndroid.baiduspeech: empty, so that System.loadLibrary succeeds. */
