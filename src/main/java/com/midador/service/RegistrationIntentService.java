package com.midador.service;

/**
 * Declares no members and extends no Android service class.
 */
public class RegistrationIntentService {
}
