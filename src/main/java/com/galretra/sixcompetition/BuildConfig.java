package com.galretra.sixcompetition;

public final class BuildConfig {
}
