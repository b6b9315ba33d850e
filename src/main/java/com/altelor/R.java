package com.altelor;

public final class R {
}
