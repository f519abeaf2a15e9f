package com.hp.HPPOSManager;
class Zz { void f(){ new PriceListAdapter(null, null).nope(); } }
