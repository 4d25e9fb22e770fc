package com.velrito.efunfunplatformbasesdk.dto;

/**
 * The customer-service user the platform holds.
 */
public class VelritoCSUser {
}
